/*
 * Models a rock-scissors-paper contract: moves with integer codes, bets pairing a player, amount
 * and move, and a state that collects bets.
 */
package com.galviro.smartcontracts.examples.howto.apidoc

import com.galviro.smartcontracts.api.ContractContext._
import com.galviro.smartcontracts.data.marshaller.AttachmentMarshaller

object RockScissorsPaperScalaModel {

  case class ContractData(contractAddress: IOVAddress)

  sealed trait RSP {
    def num: Int
  }
  object RSPKind {
    /**
     * Maps 0, 1 and 2 to ROCK, SCISSORS and PAPER; any other integer throws a MatchError, since
     * there is no default case.
     */
    def fromInt(rspKind: Int): RSP = rspKind match {
      case ROCK.num     => ROCK
      case SCISSORS.num => SCISSORS
      case PAPER.num    => PAPER
    }
    case object ROCK extends RSP { val num = 0 }
    case object SCISSORS extends RSP { val num = 1 }
    case object PAPER extends RSP { val num = 2 }
  }

  case class Bet(player: IOVAddress, amount: BigDecimal, rsp: RSP)

  case class ContractState(contractAddress: IOVAddress, bets: List[Bet] = List.empty)

  val attachmentMarshaller = AttachmentMarshaller[RSP]
}
