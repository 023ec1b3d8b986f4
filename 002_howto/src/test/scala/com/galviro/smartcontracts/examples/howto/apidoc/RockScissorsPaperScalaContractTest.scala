/*
 * Plays rock-scissors-paper by transfers to the rsp address, each attachment naming a choice, and
 * checks balances and stored bets: the winner collects both stakes, a tie or an unreadable choice
 * is refunded, and a single bet stays in the state with its stake held at rsp.
 */
package com.galviro.smartcontracts.examples.howto.apidoc

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.apidoc.RockScissorsPaperScalaModel._
import org.junit.Assert._
import org.junit.Test

class RockScissorsPaperScalaContractTest {
  private def game(payments: String*): Engine = {
    val engine = new Engine(Engine.deploy(classOf[RSPScalaEntryPoint].getName))
    (Seq("""create ScalaRSPContract rsp {"contractAddress":"rsp"}""", "issue alice 10", "issue bob 10") ++ payments)
      .foreach(engine.execute)
    engine
  }

  @Test def winnerTakesBothStakes(): Unit = {
    val engine = game("""transfer alice rsp 5 {"ROCK":{}}""", """transfer bob rsp 3 {"PAPER":{}}""")
    assertEquals(BigDecimal(5), engine.balance("alice"))
    // Bob gets back his 3 plus alice's 5, so 10 - 3 + 8 = 15, while alice is left with 10 - 5.
    assertEquals(BigDecimal(15), engine.balance("bob"))
    assertEquals(ContractState("rsp"), engine.state("rsp"))
  }

  @Test def tieRefundsBothStakes(): Unit = {
    val engine = game("""transfer alice rsp 5 {"SCISSORS":{}}""", """transfer bob rsp 3 {"SCISSORS":{}}""")
    assertEquals(BigDecimal(10), engine.balance("alice"))
    assertEquals(BigDecimal(10), engine.balance("bob"))
  }

  @Test def paymentWithoutReadableChoiceIsRefunded(): Unit = {
    val engine = game("transfer alice rsp 5", """transfer bob rsp 3 {"LIZARD":{}}""")
    assertEquals(BigDecimal(10), engine.balance("alice"))
    assertEquals(BigDecimal(10), engine.balance("bob"))
    // The state equals a fresh one, so neither payment left a bet behind.
    assertEquals(ContractState("rsp"), engine.state("rsp"))
  }

  @Test def loneBetWaitsForAnOpponent(): Unit = {
    val engine = game("""transfer alice rsp 5 {"ROCK":{}}""")
    assertEquals(ContractState("rsp", List(Bet("alice", 5, RSPKind.ROCK))), engine.state("rsp"))
    assertEquals(BigDecimal(5), engine.balance("rsp"))
  }
}
