package com.sytavik.pdf_filler

import java.text.DecimalFormat

import io.circe.{ACursor, Decoder, Json}
import io.gatling.jsonpath.AST._
import io.gatling.jsonpath.Parser

/**
 * JSON path utils.
 * [[fetchPath]] is only able to read 'scalar' types and has
 * special semantics for boolean types.
 */
object JSONPath {

  val parser = new Parser
  val df = new DecimalFormat("#.##########")

  /**
   * Attempts to retrieve an AcroForm field value at the given path.
   * The path is prefixed with a character that indicates what the field type is.
   * For Boolean fields the semantics are different: this will return a value set to 'Yes'
   * if the field's value is true, nothing otherwise.
   *
   * @param path indicates the field's type, following by a JSON path.
   *             The prefix is a single character: 'S' for strings, 'N' for numbers and
   *             'B' for booleans, e.g.:
   *             - S$.fieldValue
   *             - B$.booleanField>2<.nested_field_value
   *             The character and the JSON path MUST be 'joined' i.e. adjacent to one another.
   * @param data the JSON payload
   * @return The value or an error
   */
  def fetchPath(path: String, data: Json): Either[FillError, Option[String]] = {
    // Every '>' in the key becomes '[' and every '<' becomes ']' before parsing, anywhere in the
    // key, field names included.
    val truePath = path.replaceAll(">", "[").replaceAll("<", "]")
    truePath.headOption match {
      case Some('S') =>
        fetchPathOfType[Option[String]](truePath.tail, data)
      case Some('N') =>
        // Numbers are written with at most 10 decimals, without trailing zeros or grouping, e.g.
        // 3.0 gives "3" and 1.25 gives "1.25"; the decimal separator follows the default locale.
        fetchPathOfType[Option[Double]](truePath.tail, data).map(_.map(df.format))
      case Some('B') =>
        fetchPathOfType[Option[Boolean]](truePath.tail, data).map {
          case Some(true) => Some("Yes")
          // A false, null or missing value all leave the box unchecked.
          case _ => None // unchecked state
        }
      case Some(c) => Left(InvalidKeyTypeError(c, path))
      case None => Left(EmptyKeyError)
    }
  }

  def fetchPathOfType[O: Decoder](path: String, data: Json): Either[FillError, O] = {
    parser.compile(path) match {
      case Parser.Success(q, _) => fetchPathTokens(q, data)
      case ns: Parser.NoSuccess => Left(PathParseError(ns.msg))
    }
  }

  private def fetchPathTokens[O: Decoder](tokens: List[PathToken], data: Json): Either[FillError, O] = {
    for {
      cursor <- walkTokens(tokens, data.hcursor)
      // For the Option types fetchPath uses, a missing field or null decodes to None; a value of
      // the wrong JSON type still fails.
      result <- cursor.as[O].left.map(f => DecodingFailureError(f.getMessage))
    } yield result
  }

  /**
   * Stops at the first unsupported token. A move to a missing field or index is not an error here;
   * it only shows up when decoding.
   */
  private def walkTokens(tokens: List[PathToken], data: ACursor): Either[FillError, ACursor] = {
    tokens match {
      case head :: rest => for {
        next <- walkToken(head, data)
        result <- walkTokens(rest, next)
      } yield result
      case Nil => Right(data)
    }
  }

  private def walkToken(token: PathToken, cursor: ACursor): Either[FillError, ACursor] = {
    token match {
      // '$' and '@' both leave the cursor where it is, so paths are always read from the payload
      // root.
      case RootNode => Right(cursor)
      case CurrentNode => Right(cursor)
      case Field(name) => Right(cursor.downField(name))
      // Only a single index is supported; slices, wildcards, filters and index lists are rejected.
      case ArrayRandomAccess(i :: Nil) => Right(cursor.downN(i))
      case _ => Left(UnsupportedPathExprError(token.getClass.getSimpleName))
    }
  }
}
