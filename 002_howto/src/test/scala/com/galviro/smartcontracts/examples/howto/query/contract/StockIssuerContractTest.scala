/*
 * Checks how StockIssuerContract moves between states when a PayCall event makes it query a stock
 * exchange: a found share ends it in Payed, a not-found answer returns it to Operative, and a
 * second PayCall while it waits in Pay leaves its calls as they were.
 */
package com.galviro.smartcontracts.examples.howto.query.contract

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.ExamplesEntryPoint
import com.galviro.smartcontracts.examples.howto.query.contract.StockIssuerModel._
import org.junit.Assert._
import org.junit.Test

class StockIssuerContractTest {
  private val engine = new Engine(Engine.deploy(classOf[ExamplesEntryPoint].getName))
  Seq("""create StockExchangeContract se {"shares":{}}""",
    """event se {"share":{"id":1,"name":"ACME","price":20,"holders":{"alice":100,"bob":50}}}""").foreach(engine.execute)

  private def payCall(exchange: String, shareId: Long): SIContractData = {
    engine.execute(s"""create StockIssuerContract si {"stockExchange":"$exchange","account":"issuer","share":{"id":$shareId,"name":"ACME","dividendFee":5}}""")
    engine.execute("""event si {"PayCall":{}}""")
    // The expected init data is built by hand, so it must mirror the JSON of the create line
    // above.
    SIContractData(exchange, "issuer", Share(shareId, "ACME", 5))
  }

  @Test def payCallComputesTheDividendsAndEndsPayed(): Unit = {
    val data = payCall("se", 1)
    // 150 is 100 + 50, the holdings stored for share 1.
    assertEquals(Payed(data, 150), engine.state("si"))
  }

  @Test def notFoundAnswerReturnsToOperative(): Unit = {
    val data = payCall("se", 2)
    assertEquals(Operative(data), engine.state("si"))
  }

  @Test def payCallWhilePayingIsRefused(): Unit = {
    // An issuer that queries itself gets no answer it can read, so it stays paying.
    payCall("si", 1)
    val paying = engine.state("si").asInstanceOf[Pay]
    engine.execute("""event si {"PayCall":{}}""")
    assertEquals(paying.calls, engine.state("si").asInstanceOf[Pay].calls)
  }
}
