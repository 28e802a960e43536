package software.pelterel.kindersicherung.barcode

/**
 * Exception that is thrown when the bytes of a barcode are not starting with the magic bytes of the [Header].
 */
class InvalidHeaderException : RuntimeException()
