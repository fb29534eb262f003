package engine

class FontLoaderContext(val loader: Any)
