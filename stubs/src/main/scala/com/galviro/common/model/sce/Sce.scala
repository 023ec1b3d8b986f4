// Stand-in for the contract platform's SDK: the permissions a participant signs and the filters of
// transaction handlers.
package com.galviro.common.model.sce

import com.galviro.smartcontracts.sdsl.StandardOracles.AllowTransactionRequest.Transaction

sealed trait ContractPermissionLimit
// Lets a contract install a handler for the participant.
case object CallByFilter extends ContractPermissionLimit
// Lets the contract's verify reject a transaction that its handler caught.
case object RejectTransactionRequest extends ContractPermissionLimit

sealed trait TransactionFilterExpression {
  def catches(transaction: Transaction): Boolean
}

object TransactionFilterExpression {
  sealed abstract class Operator(val holds: (BigDecimal, BigDecimal) => Boolean)
  case object LessOrEqual extends Operator(_ <= _)

  // Catches a transaction with an entry whose amount compares to `amount` by the operator. The stand-in
  // ledger holds a single asset, so assetId is not read.
  final case class AmountExpression(amount: BigDecimal, assetId: Int, operator: Operator) extends TransactionFilterExpression {
    def catches(transaction: Transaction): Boolean = transaction.entries.exists(entry => operator.holds(entry.amount, amount))
  }
}
