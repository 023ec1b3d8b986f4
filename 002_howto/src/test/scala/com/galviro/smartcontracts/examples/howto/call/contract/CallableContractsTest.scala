/*
 * Sends orders to a seller contract, which forwards them to a warehouse contract at dist, and
 * checks both states: a valid order lowers the stock and is recorded, while an unknown item or a
 * too large or negative quantity changes neither. JUnit makes a new test object per test, so each
 * starts with 10 of item 7.
 */
package com.galviro.smartcontracts.examples.howto.call.contract

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.ExamplesEntryPoint
import com.galviro.smartcontracts.examples.howto.call.contract.CallableWarehouseContractModel._
import org.junit.Assert._
import org.junit.Test

class CallableContractsTest {
  private val engine = new Engine(Engine.deploy(classOf[ExamplesEntryPoint].getName))
  Seq("""create CallableWarehouseContract dist {"availableItems":{"7":10}}""",
    """create CallableSellerContract seller {"distributorContract":"dist"}""").foreach(engine.execute)

  private def order(id: Long, item: Long, quantity: Long): Unit =
    // The engine runs the queued call and reply before execute returns, so states are settled
    // after each order.
    engine.execute(s"""event seller {"orderId":$id,"itemId":$item,"quantity":$quantity}""")

  @Test def distributorReservesAndLowersTheStock(): Unit = {
    order(1, 7, 3)
    assertEquals(DistributorContractState(DistributorInitData(Map(7L -> 7L))), engine.state("dist"))
  }

  @Test def distributorRefusesUnknownItemShortStockAndNegativeQuantity(): Unit = {
    order(1, 8, 1)
    order(2, 7, 11)
    order(3, 7, -1)
    assertEquals(DistributorContractState(DistributorInitData(Map(7L -> 10L))), engine.state("dist"))
    assertEquals(SellerState(SellerInitData("dist"), Set.empty, Map.empty), engine.state("seller"))
  }

  @Test def sellerRecordsReservedOrdersAndClearsEveryAnswer(): Unit = {
    order(1, 7, 3)
    order(2, 7, 30)
    assertEquals(SellerState(SellerInitData("dist"), Set.empty, Map(1L -> OrderReserved(1, 7, 3))), engine.state("seller"))
  }
}
