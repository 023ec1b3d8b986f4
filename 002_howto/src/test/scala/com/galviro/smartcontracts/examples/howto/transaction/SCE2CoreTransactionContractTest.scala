/*
 * Checks SCE2CoreTransactionContract, which pays from acc on input events: a completed payment
 * reaches the payee and adds to the total a query reports, while a refused one, or a transfer it
 * did not make, leaves the state as asserted.
 */
package com.galviro.smartcontracts.examples.howto.transaction

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.ExamplesEntryPoint
import com.galviro.smartcontracts.examples.howto.transaction.SCE2CoreTransactionContractModel.ContractState
import org.junit.Assert._
import org.junit.Test

class SCE2CoreTransactionContractTest {
  private def orders(lines: String*): Engine = {
    val engine = new Engine(Engine.deploy(classOf[ExamplesEntryPoint].getName))
    (Seq(s"""create ${SCE2CoreTransactionContract.name} sce {"contractAccount":"acc"}""", "issue acc 50") ++ lines)
      .foreach(engine.execute)
    engine
  }

  @Test def completedOrderAddsToTheTotalThatTheQueryAnswers(): Unit = {
    val engine = orders("""event sce {"to":"carol","amount":20}""")
    assertEquals(BigDecimal(20), engine.balance("carol"))
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(engine.execute("query sce {}"))
    assertEquals("""reply: {"totalAmount":20}""", out.toString.trim)
  }

  @Test def rejectedOrderIsDroppedAndUnknownTransactionsAreNotCounted(): Unit = {
    // acc holds 50, so the engine rejects the 60 for a short balance; the 5 from acc is a transfer
    // the contract never asked for.
    val engine = orders("""event sce {"to":"carol","amount":60}""", "transfer acc carol 5")
    assertEquals(ContractState("acc", "PermissionToken"), engine.state("sce"))
  }
}
