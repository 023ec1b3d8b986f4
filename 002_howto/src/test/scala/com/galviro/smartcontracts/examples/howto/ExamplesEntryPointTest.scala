/*
 * Checks which contracts two entry points expose when Engine.deploy loads them by class name:
 * ExamplesEntryPoint must give exactly the seven named contracts, and RSPScalaEntryPoint only the
 * rock-scissors-paper game.
 */
package com.galviro.smartcontracts.examples.howto

import com.galviro.smartcontracts.engine.Engine
import com.galviro.smartcontracts.examples.howto.apidoc.{RSPScalaEntryPoint, RockScissorsPaperScalaContract}
import com.galviro.smartcontracts.examples.howto.attachment.SecondWinContract
import com.galviro.smartcontracts.examples.howto.call.contract.{CallableDistributorContract, CallableSellerContract}
import com.galviro.smartcontracts.examples.howto.query.contract.{StockExchangeContract, StockIssuerContract}
import com.galviro.smartcontracts.examples.howto.transaction.SCE2CoreTransactionContract
import org.junit.Assert._
import org.junit.Test

class ExamplesEntryPointTest {
  @Test def examplesExposeTheirSevenContractsByName(): Unit =
    assertEquals(
      Set(SecondWinContract.name, SCE2CoreTransactionContract.name, RockScissorsPaperScalaContract.name, StockExchangeContract.name,
        StockIssuerContract.name, CallableSellerContract.name, CallableDistributorContract.name),
      Engine.deploy(classOf[ExamplesEntryPoint].getName).keySet)

  @Test def rspEntryPointExposesTheGame(): Unit =
    // The whole map is compared here, so ScalaRSPContract must map to this very object and nothing
    // else may appear.
    assertEquals(Map("ScalaRSPContract" -> RockScissorsPaperScalaContract), Engine.deploy(classOf[RSPScalaEntryPoint].getName))
}
