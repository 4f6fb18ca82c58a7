/*
 * Wraps file streams as cats-effect Resources, so each is opened only when used and closed
 * afterwards, even on failure.
 */
package com.sytavik.pdf_filler

import java.io.{File, FileInputStream, FileOutputStream, InputStream, OutputStream}

import cats.effect.{IO, Resource}

object IOUtil {
  def inputStream(file: File): Resource[IO, InputStream] =
    Resource.fromAutoCloseable(IO(new FileInputStream(file)))

  def outputStream(file: File): Resource[IO, OutputStream] =
    Resource.fromAutoCloseable(IO(new FileOutputStream(file)))
}
