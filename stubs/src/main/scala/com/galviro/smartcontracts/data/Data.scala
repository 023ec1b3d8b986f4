// Stand-in for the contract platform's SDK: the data that contracts exchange, held as JSON.
package com.galviro.smartcontracts.data

case class Data(json: ujson.Value) {
  override def toString: String = json.render()
}

object EmptyData extends Data(ujson.Null)
