// Stand-in for the contract platform's SDK: the entry point annotation under its japi name.
package com.galviro.smartcontracts

package object japi {
  type Iov42EntryPoint = api.Iov42EntryPoint
}
