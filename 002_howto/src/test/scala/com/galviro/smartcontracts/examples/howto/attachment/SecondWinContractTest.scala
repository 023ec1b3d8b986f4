/*
 * Checks SecondWinContract at sw, which watches payments into the pool account: attachments carry
 * an amount and a key, the second payment's sender wins what was deposited and the state resets,
 * and a payment without both fields is not recorded.
 */
package com.galviro.smartcontracts.examples.howto.attachment

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.ExamplesEntryPoint
import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContract.{ContractData, ContractState}
import org.junit.Assert._
import org.junit.Test

class SecondWinContractTest {
  private def investments(payments: String*): Engine = {
    val engine = new Engine(Engine.deploy(classOf[ExamplesEntryPoint].getName))
    (Seq(s"""create ${SecondWinContract.name} sw {"cumulative":"pool"}""", "issue alice 100", "issue bob 100") ++ payments)
      .foreach(engine.execute)
    engine
  }

  @Test def secondKeyWinsTheSummedDepositAndClearsTheState(): Unit = {
    val engine = investments("""transfer alice pool 10 {"amount":10,"key":1}""", """transfer bob pool 15 {"amount":15,"key":2}""")
    // Bob pays 15 and receives 10 + 15 = 25, so 100 - 15 + 25 = 110, and the pool is emptied.
    assertEquals(BigDecimal(110), engine.balance("bob"))
    assertEquals(BigDecimal(0), engine.balance("pool"))
    assertEquals(ContractState(ContractData("pool"), Map.empty, 0), engine.state("sw"))
  }

  @Test def payoutIsTheMoneyDepositedNotTheAmountsClaimed(): Unit = {
    val engine = investments("issue pool 100", """transfer alice pool 1 {"amount":50,"key":1}""", """transfer bob pool 2 {"amount":50,"key":2}""")
    // The claims add to 100 but only 1 + 2 = 3 was paid, so bob gets 100 - 2 + 3 and the pool
    // keeps its issued 100.
    assertEquals(BigDecimal(101), engine.balance("bob"))
    assertEquals(BigDecimal(100), engine.balance("pool"))
  }

  @Test def onlyPaymentsWithAnInvestmentAttachmentAreRecorded(): Unit = {
    val engine = investments("""transfer alice pool 10 {"amount":10,"key":1}""", "transfer bob pool 15", """transfer bob pool 15 {"key":2}""")
    val state = engine.state("sw").asInstanceOf[ContractState]
    assertEquals(Set(1), state.cumulativeTransactions.keySet)
    assertEquals(BigDecimal(10), state.depositSum)
  }
}
