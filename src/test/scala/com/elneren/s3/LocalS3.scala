package com.elneren.s3

import java.io.FileInputStream
import java.util.Properties

import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext

/** Starts S3Proxy, from stubs/s3proxy.conf, once in the test JVM. */
object LocalS3 {
  val conf = new Properties
  conf.load(new FileInputStream("stubs/s3proxy.conf"))
  val accessKey = conf.getProperty("s3proxy.identity")
  val secretKey = conf.getProperty("s3proxy.credential")
  val endpoint = conf.getProperty("s3proxy.endpoint")
  private val endpointPort = f":${new java.net.URI(endpoint).getPort}%04X" // as /proc/net/tcp shows it

  S3Proxy.Builder.fromProperties(conf)
    .blobStore(ContextBuilder.newBuilder("transient").overrides(conf).build(classOf[BlobStoreContext]).getBlobStore)
    .build.start()

  def fetch(url: String): Array[Byte] = new java.net.URL(url).openStream.readAllBytes

  /** Connections from this JVM to S3Proxy that are still open (Linux: read from /proc). */
  def openConnections: Int = Seq("/proc/net/tcp", "/proc/net/tcp6").map(scala.io.Source.fromFile(_).getLines()
    .map(_.trim.split("\\s+")).count(f => f(2).endsWith(endpointPort) && f(3) == "01")).sum
}
