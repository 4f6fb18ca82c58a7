/*
 * Fills generated forms through PDFFiller and reads their fields back, covering typed keys,
 * rendered aliases, template errors, failed writes and a bad key.
 */
package com.sytavik.pdf_filler

import java.io.File

import io.circe.Json
import org.junit.Assert._
import org.junit.Test

class PDFFillerTest {
  private val data = Json.obj(
    "name" -> Json.fromString("Ann"),
    "amount" -> Json.fromDoubleOrNull(3.0),
    "paid" -> Json.True,
    "status" -> Json.fromString("open"),
    "items" -> Json.arr(Json.fromString("a"), Json.fromString("b")))

  private def out = File.createTempFile("filled", ".pdf")

  @Test def fillSetsEachFieldFromItsTypedPath(): Unit = {
    val filled = out
    assertEquals(Right(()), PDFFiller.fill(Forms.make("S$.name", "N$.amount", "B$.paid", "S$.missing"), filled, data).unsafeRunSync())
    // A key whose path is missing from the data leaves its field empty instead of failing the
    // fill.
    assertEquals(Map("S$.name" -> "Ann", "N$.amount" -> "3", "B$.paid" -> "Yes", "S$.missing" -> ""), Forms.read(filled))

    // /dev/full refuses every write, as a full disk would, when the stamper is closed
    assertTrue(PDFFiller.fill(Forms.make("S$.name"), new File("/dev/full"), data).attempt.unsafeRunSync().isLeft)
  }

  @Test def fillWithMapperRendersAliasesIntoTheForm(): Unit = {
    val filled = out
    // Since status is "open", the flag status_eq_open renders "Open "; items becomes an object
    // with el_0 and el_1, so the section reads el_1 and yields "b".
    val mappings = Map("summary" -> "{{#status_eq_open}}Open {{/status_eq_open}}{{#items}}{{el_1}}{{/items}}")
    assertEquals(Right(()), PDFFiller.fillWithMapper(Forms.make("S$.aliases.summary"), filled, data, mappings).unsafeRunSync())
    assertEquals(Map("S$.aliases.summary" -> "Open b"), Forms.read(filled))

    // Mismatched section tags fail the whole fill with TemplateParseError.
    val bad = PDFFiller.fillWithMapper(Forms.make("S$.name"), out, data, Map("x" -> "{{#a}}x{{/b}}")).unsafeRunSync()
    assertTrue(bad.toString, bad.left.exists(_.isInstanceOf[TemplateParseError]))
  }

  @Test def oneBadKeySetsNoField(): Unit = {
    val filled = out
    // One invalid key fails the fill and writes no field, not even the valid S$.name.
    assertEquals(Left(InvalidKeyTypeError('X', "X$.a")), PDFFiller.fill(Forms.make("S$.name", "X$.a"), filled, data).unsafeRunSync())
    assertEquals(Map("S$.name" -> "", "X$.a" -> ""), Forms.read(filled))
  }
}
