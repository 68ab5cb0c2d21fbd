/*
 * Tests the digital-service plugin against the local S3Proxy: upload must leave no new connection
 * open, and the link built from the unit's digital_file_name attribute must return the uploaded
 * bytes and expire 24 hours ahead.
 */
package com.elneren.s3

import java.io.ByteArrayInputStream

import org.junit.Assert._
import org.junit.Test

import com.pj.bean.{Order, Unit => ProductUnit}

class S3DigitalServicePluginTest {
  @Test def uploadedFileIsFetchedThroughTheSignedLinkFor24Hours(): Unit = {
    val plugin = new S3DigitalServicePlugin
    plugin.setAwsAccessKey(LocalS3.accessKey)
    plugin.setAwsSecretKey(LocalS3.secretKey)
    plugin.setBucketName("digital")
    plugin.setBucketLocation("EU")
    val data = "the product".getBytes
    val open = LocalS3.openConnections
    plugin.upload("book.pdf", new ByteArrayInputStream(data), data.length, null)
    assertTrue(LocalS3.openConnections <= open)

    val link = plugin.getUrl(new ProductUnit(Map("digital_file_name" -> "book.pdf")), new Order, 1)
    assertArrayEquals(data, LocalS3.fetch(link))
    val expires = "Expires=(\\d+)".r.findFirstMatchIn(link).get.group(1).toLong
    // Expires is in epoch seconds, so with now at 1000000 s the expected value is 1086400,
    // accepted within 60 s either way.
    assertEquals(System.currentTimeMillis / 1000 + 24 * 3600, expires, 60)
  }
}
