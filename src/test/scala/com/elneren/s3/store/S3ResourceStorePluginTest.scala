/*
 * Tests the resource-store plugin against the local S3Proxy through put, get, delete and getUrl.
 * Each call builds a fresh plugin with store(), so results carry between calls only through
 * objects in the bucket, and names with and without a leading slash must reach the same object.
 */
package com.elneren.s3.store

import java.io.ByteArrayInputStream

import org.junit.Assert._
import org.junit.Test

import com.elneren.s3.LocalS3
import com.pj.plugin.ResourceNotFoundException

class S3ResourceStorePluginTest {
  private def store() = {
    val plugin = new S3ResourceStorePlugin
    plugin.setAwsAccessKey(LocalS3.accessKey)
    plugin.setAwsSecretKey(LocalS3.secretKey)
    plugin.setBucketName("store")
    plugin
  }

  @Test def putResourceIsGotBackAndPubliclyReadable(): Unit = {
    val data = "resource".getBytes
    store().put("/dir/a.txt", new ByteArrayInputStream(data))
    assertArrayEquals(data, store().get("dir/a.txt").readAllBytes)
    // Fetches with no credentials, so the object that was put must be publicly readable.
    assertArrayEquals(data, LocalS3.fetch(LocalS3.endpoint + "/store/dir/a.txt"))
  }

  @Test def deletedResourceIsNotFound(): Unit = {
    store().put("gone.txt", new ByteArrayInputStream("x".getBytes))
    store().delete("/gone.txt")
    val e = assertThrows(classOf[ResourceNotFoundException], () => store().get("/gone.txt"))
    // The message is the name as passed, with its leading slash kept.
    assertEquals("/gone.txt", e.getMessage)
  }

  @Test def callsLeaveNoConnectionOpen(): Unit = {
    val open = LocalS3.openConnections
    store().put("c.txt", new ByteArrayInputStream("c".getBytes))
    store().get("c.txt").close()
    store().delete("c.txt")
    assertThrows(classOf[ResourceNotFoundException], () => store().get("c.txt"))
    assertTrue(LocalS3.openConnections <= open)
  }

  @Test def urlIsTheBucketsPublicUrlWithOrWithoutLeadingSlash(): Unit = {
    // Expects the s3.amazonaws.com host, not the LocalS3 endpoint.
    assertEquals("http://store.s3.amazonaws.com/a/b", store().getUrl("/a/b"))
    assertEquals("http://store.s3.amazonaws.com/a/b", store().getUrl("a/b"))
  }
}
