package executors

typealias EventDispatcher = java.util.concurrent.Executor
