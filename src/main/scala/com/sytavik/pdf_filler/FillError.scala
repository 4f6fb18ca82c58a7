package com.sytavik.pdf_filler

/** Why a field could not be filled: the Left of every result. */
sealed trait FillError

case class InvalidKeyTypeError(typeChar: Char, key: String) extends FillError
case object EmptyKeyError extends FillError
case class PathParseError(message: String) extends FillError
case class UnsupportedPathExprError(expr: String) extends FillError
case class DecodingFailureError(message: String) extends FillError
case class TemplateParseError(message: String) extends FillError
