package com.sytavik.pdf_filler

import java.io.File

import cats.effect.{IO, Resource}
import cats.implicits._
import com.sytavik.pdf_filler.IOUtil.{inputStream, outputStream}
import com.sytavik.pdf_filler.TemplateMapper.Mapping
import com.lowagie.text.pdf.{PdfReader, PdfStamper}
import io.circe.syntax._
import io.circe.{Encoder, Json}

import scala.collection.JavaConverters._

object PDFFiller {
  /**
   * Fill all the AcroFields contained in the specified template file
   * with values from the given data using paths via [[JSONPath$.fetchPath]].
   * Paths for keys MUST be prefixed with a type identifier - see
   * the [[JSONPath$.fetchPath]] method. For fields where [[JSONPath$.fetchPath]]
   * returns None, these will be set to an empty value in the final document.
   *
   * Each mapping (alias -> template) is evaluated against the data by a
   * [[TemplateMapper]], yielding new key/value pairs. These are stored in an
   * `aliases` key that is added to the data, e.g. `S$.aliases.someAlias`.
   *
   * @see [[JSONPath$.fetchPath]]
   * @param template the AcroForm file
   * @param out where the merge output should be written. This will be overwritten if it already exists
   * @param data the data with which to populate the fields
   * @param mappings aliases and templates to augment the data.
   * @see [[TemplateMapper]]
   * @tparam T any type with an circe [[Encoder]]
   * @return the outcome of the fill, or an error.
   */
  def fillWithMapper[T: Encoder](template: File, out: File, data: T, mappings: Map[String, String]): IO[Either[FillError, Unit]] = {
    val json = data.asJson
    // Mapping takes the template first and the alias second, the reverse of the map's key/value
    // order.
    new TemplateMapper(mappings.toList.map({ case (alias, template) => Mapping(template, alias) }))
      .populateTemplates(json)
      .flatTraverse { populated =>
        // deepMerge gives the computed aliases precedence; other keys already under an "aliases"
        // object in the data are kept. This runs only if every mapping succeeds, otherwise the
        // Left is returned and fill is never called.
        fill(template, out, json.deepMerge(Json.obj(("aliases", Json.fromFields(populated.mapValues(Json.fromString).toList)))))
      }
  }

  /**
   * Fill all the AcroFields contained in the specified template file
   * with values from the given data using paths via [[JSONPath$.fetchPath]].
   * Paths for keys MUST be prefixed with a type identifier - see
   * the [[JSONPath$.fetchPath]] method.
   * For fields where [[JSONPath$.fetchPath]]
   * returns None, these will be set to an empty value in the final document.
   * @param template the AcroForm file
   * @param out where the merge output should be written. This will be overwritten if it already exists
   * @param data the data with which to populate the fields
   * @see [[JSONPath$.fetchPath]]
   * @see [[fillWithMapper]]
   * @tparam T any type with an circe [[Encoder]]
   * @return the outcome of the fill, or an error.
   */
  def fill[T: Encoder](template: File, out: File, data: T): IO[Either[FillError, Unit]] = {
    val resources = for {
      templateStream <- inputStream(template)
      outStream <- outputStream(out)
      // Acquired last, so it is released first: the stamper is closed before the streams it writes
      // to. An error raised while closing fails the fill.
      stamper <- Resource.make {
        IO(new PdfStamper(new PdfReader(templateStream), outStream))
      } { st =>
        IO(st.close())
      }
    } yield stamper

    resources.use { stamper =>
      fillStamper(stamper, data)
    }
  }

  /**
   * Fills the stamper, but does not close it.
   */
  def fillStamper[T: Encoder](stamper: PdfStamper, data: T): IO[Either[FillError, Unit]] = {
    val json = data.asJson
    // AcroForm field names are the typed paths themselves, e.g. a field named "S$.fieldValue".
    val keys = stamper.getAcroFields.getFields.asScala.keys.map(_.asInstanceOf[String]).toList

    // fetch the data before mutating the form
    val writes = keys.traverse { k => JSONPath.fetchPath(k, json).map((k, _)) }

    // perform the writes
    writes.traverse {
      // If any fetch failed, writes is that Left and no field is set at all.
      _.traverse { case (path, maybeRes) =>
        // None becomes an empty string, which clears the field. The result of setField is
        // discarded.
        IO(stamper.getAcroFields.setField(path, maybeRes.orEmpty)).map(_ => ())
      }.map(_ => ())
    }
  }
}
