// Stand-in for yamusca's circe module, which is not served for Scala 2.12: lets yamusca render
// templates over circe JSON.
package yamusca

import io.circe.Json
import yamusca.context.Value
import yamusca.converter.ValueConverter

package object circe {
  implicit val jsonValueConverter: ValueConverter[Json] = ValueConverter.of(jsonToValue)

  private def jsonToValue(json: Json): Value = json.fold(
    Value.of(None),
    b => Value.of(b),
    n => Value.of(n.toString),
    s => Value.of(s),
    vs => Value.fromSeq(vs.map(jsonToValue)),
    obj => Value.fromMap(obj.toMap.map { case (k, v) => k -> jsonToValue(v) }))
}
