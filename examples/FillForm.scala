/*
 * Fills a PDF form template from a JSON data file, rendering aliases through fillWithMapper when a
 * fourth argument names a JSON object of alias strings; a failed fill prints its error and exits
 * with status 1.
 */
package com.sytavik.pdf_filler.examples

import java.io.File

import com.sytavik.pdf_filler.PDFFiller
import io.circe.Json
import io.circe.parser.parse

import scala.io.Source

/** Fills a form: FillForm template.pdf data.json out.pdf [aliases.json] */
object FillForm {
  def main(args: Array[String]): Unit = {
    def readJson(path: String): Json = {
      val source = Source.fromFile(path, "UTF-8")
      try parse(source.mkString).fold(throw _, identity) finally source.close()
    }
    // Fewer than three arguments throw a MatchError; arguments after the fourth are ignored.
    val Array(template, data, out, aliases @ _*) = args
    val fill = aliases.headOption match {
      case Some(path) =>
        val mappings = readJson(path).as[Map[String, String]].fold(throw _, identity)
        PDFFiller.fillWithMapper(new File(template), new File(out), readJson(data), mappings)
      case None => PDFFiller.fill(new File(template), new File(out), readJson(data))
    }
    fill.unsafeRunSync().fold(error => { System.err.println(error); sys.exit(1) }, _ => println(out))
  }
}
