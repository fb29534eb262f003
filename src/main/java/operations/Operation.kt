/*
 * A stateless value passed as the argument of OperationHolder.runOperation.
 */
package operations

class Operation
