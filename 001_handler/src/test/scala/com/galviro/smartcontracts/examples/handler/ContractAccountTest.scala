/*
 * Checks the ContractAccount example: deploy gives only that contract, and with alice and bob as
 * signers, their caught transfers settle only below 20 while uncaught ones settle as usual.
 */
package com.galviro.smartcontracts.examples.handler

import com.galviro.smartcontracts.engine.Engine
import org.junit.Assert._
import org.junit.Test

class ContractAccountTest {
  private def engine(): Engine = {
    val engine = new Engine(Engine.deploy(classOf[HandlerEntryPoint].getName))
    // Every account starts at 100, so the balances asserted below are 100 less what settled.
    Seq("""create ContractAccount acct {"customer":"alice","developer":"bob"}""", "issue alice 100", "issue bob 100")
      .foreach(engine.execute)
    engine
  }

  @Test def deployExposesContractAccountUnderItsName(): Unit =
    assertEquals(Map(ContractAccount.name -> ContractAccount), Engine.deploy(classOf[HandlerEntryPoint].getName))

  @Test def bothSignersGetTheirOwnHandler(): Unit = {
    val account = engine()
    account.execute("transfer alice carol 30")
    account.execute("transfer bob carol 30")
    // Carol ends at 0, so both 30s were refused, one by each signer's own handler.
    assertEquals(BigDecimal(0), account.balance("carol"))
  }

  @Test def caughtTransactionsPassOnlyBelowTwenty(): Unit = {
    val account = engine()
    account.execute("transfer alice carol 19")
    assertEquals(BigDecimal(19), account.balance("carol"))
    account.execute("transfer alice carol 20")
    // The 20 was refused, so alice keeps 100 - 19 = 81.
    assertEquals(BigDecimal(81), account.balance("alice"))
  }

  @Test def transactionsTheFilterMissesSettleAsAnyOther(): Unit = {
    val account = engine()
    account.execute("transfer alice carol 60")
    account.execute("transfer carol dave 30")
    assertEquals(BigDecimal(30), account.balance("dave"))
    assertEquals(BigDecimal(40), account.balance("alice"))
  }
}
