/*
 * Flattens JSON so Mustache templates can reach array elements by index and test string values
 * through flags, then renders each mapped template against it. populateTemplates flattens the data
 * once, then parses and renders each mapping in list order, keyed by alias; a flatten failure or
 * the first template parse error ends it with a TemplateParseError.
 */
package com.sytavik.pdf_filler

import cats.implicits._
import io.circe.{ACursor, Json}
import yamusca.circe._
import yamusca.implicits._
import yamusca.imports._

object TemplateMapper {

  case class Mapping(template: String, alias: String)

  def flattenJson(json: Json): Option[Json] = flattenCursor(json.hcursor).focus

  // Arrays become objects keyed "el_<index>"; string fields made only of letters, '_' or '-'
  // also get a "<name>_eq_<value>" flag set to true.
  def flattenCursor(cursor: ACursor): ACursor = cursor.values match {
    // Each element is flattened recursively, so [a, b] becomes {"el_0": a, "el_1": b}.
    case Some(vs) => cursor.withFocus(_ => Json.fromFields(vs.zipWithIndex.map { case (json, idx) => flattenJson(json).map(resultJson => s"el_$idx" -> resultJson)}.flatten))
    case None => cursor.keys match {
      case Some(fieldNames) => cursor.withFocus(_ => {
        Json.fromFields(fieldNames.flatMap { name: String =>
          for {
            childObj <- cursor.downField(name).focus.toList
            transformed <- flattenJson(childObj).toList
            orig = name -> transformed
            res <- transformed.asString.map { value =>
              // For status "open", the result holds status_eq_open true followed by status; "open
              // 1" gets no flag.
              if ("^[A-Za-z_-]+$".r.findFirstIn(value).isDefined) List(s"${name}_eq_$value" -> Json.True)
              else Nil
            }.orEmpty ++ List(orig)
          } yield res
        })
      })
      // Numbers, strings, booleans and null come back unchanged.
      case None => cursor
    }
  }

}

case class TemplateMapper(mappings: List[TemplateMapper.Mapping]) {
  /**
   * For a repeated alias the later mapping wins, and each rendered value has its lines trimmed and
   * joined with nothing between, so "a\n  b" becomes "ab".
   */
  def populateTemplates(data: Json): Either[FillError, Map[String, String]] = {
    for {
      flattened <- Either.fromOption(TemplateMapper.flattenJson(data), TemplateParseError("could not flatten json"))
      renderedTemplates <- mappings.traverse { mapping: TemplateMapper.Mapping =>
        mustache.parse(mapping.template).map { tpl => mapping.alias -> flattened.render(tpl) }.leftMap(err => TemplateParseError(err._2))
      }
    } yield renderedTemplates.foldLeft(Map[String, String]()) { case (acc, (alias, rendered)) => acc + (alias -> rendered) }.mapValues(_.split("\n").map(_.trim).mkString(""))
  }
}
