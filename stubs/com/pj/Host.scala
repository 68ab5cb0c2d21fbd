// Stand-in for the shop platform: creates and configures both plug-ins as the platform does, then runs
// one call of theirs, named on the command line.
package com.pj

import java.io.{File, FileDescriptor, FileInputStream, FileOutputStream}
import java.util.Properties

import com.elneren.s3.S3DigitalServicePlugin
import com.elneren.s3.store.S3ResourceStorePlugin
import com.pj.bean.Order
import com.pj.plugin.UploadObserver

object Host {
  def main(args: Array[String]): Unit = {
    val settings = new Properties
    settings.load(new FileInputStream(args(0)))
    val digital = new S3DigitalServicePlugin
    digital.setAwsAccessKey(settings.getProperty("awsAccessKey"))
    digital.setAwsSecretKey(settings.getProperty("awsSecretKey"))
    digital.setBucketName(settings.getProperty("bucketName"))
    digital.setBucketLocation(settings.getProperty("bucketLocation"))
    val store = new S3ResourceStorePlugin
    store.setAwsAccessKey(settings.getProperty("awsAccessKey"))
    store.setAwsSecretKey(settings.getProperty("awsSecretKey"))
    store.setBucketName(settings.getProperty("bucketName"))
    store.setBucketLocation(settings.getProperty("bucketLocation"))

    val name = args(2)
    args(1) match {
      case "upload" => digital.upload(name, new FileInputStream(args(3)), new File(args(3)).length, new UploadObserver {})
      case "link" => println(digital.getUrl(new bean.Unit(Map("digital_file_name" -> name)), new Order, 1))
      case "put" => store.put(name, new FileInputStream(args(3)))
      // Straight to the file descriptor: under Maven, System.out strips what looks like terminal escapes.
      case "get" => scala.util.Using.resource(store.get(name))(_.transferTo(new FileOutputStream(FileDescriptor.out)))
      case "delete" => store.delete(name)
      case "url" => println(store.getUrl(name))
    }
  }
}
