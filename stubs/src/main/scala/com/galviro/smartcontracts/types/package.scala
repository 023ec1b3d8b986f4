// Stand-in for the contract platform's SDK: sdsl names of api types.
package com.galviro.smartcontracts

package object types {
  type Address = api.ContractContext.IOVAddress
  type OracleRequestId = api.ContractContext.RequestId
}
