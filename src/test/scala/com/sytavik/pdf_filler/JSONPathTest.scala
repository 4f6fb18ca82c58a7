/*
 * Checks JSONPath.fetchPath on typed keys, whose first letter picks how the value at the path
 * after it is read, and on keys that must fail.
 */
package com.sytavik.pdf_filler

import io.circe.Json
import io.circe.parser.parse
import org.junit.Assert._
import org.junit.Test

class JSONPathTest {
  private val data = parse("""{"name": "Ann", "three": 3.0, "rate": 1.25, "yes": true, "no": false, "none": null,
    "items": [{"label": "a"}, {"label": "b"}]}""").right.get

  private def fetch(key: String) = JSONPath.fetchPath(key, data)

  @Test def readsEachTypeAndIndex(): Unit = {
    assertEquals(Right(Some("Ann")), fetch("S$.name"))
    // Whole numbers lose their fraction, so 3.0 reads as "3", while 1.25 stays as it is.
    assertEquals(Right(Some("3")), fetch("N$.three"))
    assertEquals(Right(Some("1.25")), fetch("N$.rate"))
    assertEquals(Right(Some("Yes")), fetch("B$.yes"))
    // False, null and a missing value all give None rather than a "No" value.
    Seq("B$.no", "B$.none", "B$.missing").foreach(k => assertEquals(k, Right(None), fetch(k)))
    assertEquals(Right(Some("b")), fetch("S$.items>1<.label"))
  }

  @Test def rejectsBadKeysAndValues(): Unit = {
    assertEquals(Left(EmptyKeyError), fetch(""))
    assertEquals(Left(InvalidKeyTypeError('X', "X$.name")), fetch("X$.name"))
    def failsWith(key: String, error: Class[_]) = {
      val result = fetch(key)
      assertTrue(s"$key: $result", result.left.exists(error.isInstance))
    }
    failsWith("S$.name.", classOf[PathParseError])
    // A wildcard index fails as unsupported, not as a parse error, unlike the fixed index >1<
    // above.
    failsWith("S$.items>*<.label", classOf[UnsupportedPathExprError])
    failsWith("N$.name", classOf[DecodingFailureError])
  }
}
