package com.sytavik.pdf_filler

import java.io.{File, FileOutputStream}

import com.lowagie.text.{Document, Rectangle}
import com.lowagie.text.pdf.{PdfReader, PdfWriter, RadioCheckField, TextField}

import scala.collection.JavaConverters._

/** Makes AcroForm templates for the tests and reads filled ones back. */
object Forms {
  /** Fields whose name starts with 'B' become checkboxes whose on-state is "Yes", the rest text fields. */
  def make(fieldNames: String*): File = {
    val file = File.createTempFile("form", ".pdf")
    val doc = new Document()
    val writer = PdfWriter.getInstance(doc, new FileOutputStream(file))
    doc.open()
    fieldNames.zipWithIndex.foreach { case (name, i) =>
      val rect = new Rectangle(50, 780 - 30 * i, 300, 800 - 30 * i)
      val field =
        if (name.startsWith("B")) new RadioCheckField(writer, rect, name, "Yes").getCheckField
        else new TextField(writer, rect, name).getTextField
      writer.addAnnotation(field)
    }
    doc.close()
    file
  }

  def read(file: File): Map[String, String] = {
    val fields = new PdfReader(file.getPath).getAcroFields
    fields.getFields.asScala.keys.map(k => k.toString -> fields.getField(k.toString)).toMap
  }
}
