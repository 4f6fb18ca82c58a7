/*
 * Checks how TemplateMapper flattens JSON and renders alias templates.
 */
package com.sytavik.pdf_filler

import com.sytavik.pdf_filler.TemplateMapper.Mapping
import io.circe.parser.parse
import org.junit.Assert._
import org.junit.Test

class TemplateMapperTest {
  @Test def flattensArraysAndFlagsWordStrings(): Unit = {
    val data = parse("""{"rows": [{"n": [1, 2]}], "s": "in-use_x", "d": "v1", "sp": "a b"}""").right.get
    // Arrays become objects keyed el_0, el_1; "in-use_x" adds a true s_eq_in-use_x flag, while
    // "v1" and "a b" add none.
    val expected = parse("""{"rows": {"el_0": {"n": {"el_0": 1, "el_1": 2}}},
      "s_eq_in-use_x": true, "s": "in-use_x", "d": "v1", "sp": "a b"}""").right.get
    assertEquals(Some(expected), TemplateMapper.flattenJson(data))
  }

  @Test def trimsAndJoinsLinesAndLaterAliasWins(): Unit = {
    val mapper = TemplateMapper(List(Mapping("  {{s}}\n   b  ", "x"), Mapping("first", "y"), Mapping("second", "y")))
    // Lines are trimmed and joined with no separator, so "open" and "b" give "openb"; of two
    // mappings for y, the later wins.
    assertEquals(Right(Map("x" -> "openb", "y" -> "second")), mapper.populateTemplates(parse("""{"s": "open"}""").right.get))
  }
}
