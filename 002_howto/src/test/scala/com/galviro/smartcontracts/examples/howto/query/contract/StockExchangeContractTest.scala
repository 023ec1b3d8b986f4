/*
 * Checks StockExchangeContract's queries: after an event stores share 1 at price 20 held by alice,
 * queries for its price and holders are answered from it, a later event for the same id replaces
 * it, and an unknown id gives ShareNotFoundResult.
 */
package com.galviro.smartcontracts.examples.howto.query.contract

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.ExamplesEntryPoint
import org.junit.Assert._
import org.junit.Test

class StockExchangeContractTest {
  private val exchange = new Engine(Engine.deploy(classOf[ExamplesEntryPoint].getName))
  Seq("""create StockExchangeContract se {"shares":{}}""",
    """event se {"share":{"id":1,"name":"ACME","price":20,"holders":{"alice":100}}}""").foreach(exchange.execute)

  private def reply(query: String): String = {
    val out = new java.io.ByteArrayOutputStream
    // Console.withOut sends the engine's printing to out; a query marks no instance as handled, so
    // no state lines are printed and only the reply line is left.
    Console.withOut(out)(exchange.execute(s"query se $query"))
    out.toString.trim
  }

  @Test def queriesAnswerFromTheStoredShare(): Unit = {
    assertEquals("""reply: {"SharePriceResult":{"shareId":1,"price":20}}""", reply("""{"GetSharePrice":{"shareId":1}}"""))
    assertEquals("""reply: {"ShareHoldersResult":{"shareId":1,"holders":[{"account":"alice","qty":100}]}}""",
      reply("""{"GetShareHolders":{"shareId":1}}"""))
  }

  @Test def updateReplacesTheShareWithTheSameId(): Unit = {
    exchange.execute("""event se {"share":{"id":1,"name":"ACME","price":25,"holders":{}}}""")
    assertEquals(StockExchangeModel.SEContractState(Map(1L -> StockExchangeModel.Share(1, "ACME", 25))), exchange.state("se"))
  }

  @Test def unknownShareIsNotFound(): Unit =
    assertEquals("""reply: {"ShareNotFoundResult":{"shareId":2}}""", reply("""{"GetShareHolders":{"shareId":2}}"""))
}
