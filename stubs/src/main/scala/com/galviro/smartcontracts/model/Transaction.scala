// Stand-in for the contract platform's SDK: a payment on the ledger.
package com.galviro.smartcontracts.model

import com.galviro.smartcontracts.api.ContractContext.{IOVAddress, TransactionId}

final case class TransactionEntry(from: IOVAddress, to: IOVAddress, amount: java.math.BigDecimal)

final case class Transaction(id: TransactionId, entry: TransactionEntry, attachment: Option[String])
