package com.elneren.s3.store

import scala.beans.BeanProperty
import org.jets3t.service.acl.AccessControlList
import org.jets3t.service.impl.rest.httpclient.RestS3Service
import org.jets3t.service.model.{S3Object, S3Bucket}
import org.jets3t.service.S3ServiceException
import java.io.{FilterInputStream, InputStream}

import com.elneren.util.Logger

import com.pj.plugin.{ResourceNotFoundException, PluginAdapter, ResourceStore}
import org.jets3t.service.security.AWSCredentials

class S3ResourceStorePlugin(@BeanProperty var awsAccessKey : String,
                            @BeanProperty var awsSecretKey : String,
                            @BeanProperty var bucketName : String,
                            @BeanProperty var bucketLocation : String
                            )  extends PluginAdapter("S3ResourceStorePlugin") with ResourceStore with Logger {
  
  /**
   *  Configuration constructor.
   */
  def this() = this(null, null, null, S3Bucket.LOCATION_US)
  
  // The primary constructor can be given a null location directly, so default it here as the
  // no-arg constructor does.
  if( bucketLocation == null ) {
    bucketLocation = S3Bucket.LOCATION_US
  }

  /**
   *  Puts data in an {@link InputStream} into the resource store with
   *  the given name.
   *
   *  @param  name  name of resource to put into store
   *  @param  data  resource data
   */
  def put ( name : String, data : InputStream ) : Unit = {

    // Only one leading slash is dropped, so "/a/b" and "a/b" name the same key.
    val n = if( name.startsWith("/") ) name.substring(1) else name
    // A new service is built on every call, so changes made through the bean setters apply to the
    // next call; it is shut down, releasing its connections, when the call is done.
    val s3 = new RestS3Service( new AWSCredentials(awsAccessKey, awsSecretKey) )
    try {
      val bucket = s3.getOrCreateBucket(bucketName, bucketLocation)

      val obj = new S3Object(n)
      obj.setDataInputStream(data)
      // Public read lets the plain URL from getUrl be fetched without credentials.
      obj.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ)

      s3.putObject(bucket, obj)
    } finally s3.shutdown()

  }

  /**
   *  Deletes the resource with the given name.
   *
   *  @param  name  name of resource to delete
   */
  def delete ( name : String ) = {

    val n = if( name.startsWith("/") ) name.substring(1) else name
    val s3 = new RestS3Service( new AWSCredentials(awsAccessKey, awsSecretKey) )
    try s3.deleteObject(bucketName, n) finally s3.shutdown()
  }

  /**
   *  Returns an {@link InputStream} for the resource with the given name.
   *
   *  @param  name  name of resource to get from store
   *
   *  @return  input stream on resource data
   *
   *  @throws  ResourceNotFoundException if resource does not exist in store
   */
  def get ( name : String ) : InputStream = {

    val n = if( name.startsWith("/") ) name.substring(1) else name
    val s3 = new RestS3Service( new AWSCredentials(awsAccessKey, awsSecretKey) )
    // Reading can create the bucket if it does not yet exist.
    val bucket = s3.getOrCreateBucket(bucketName, bucketLocation)

    try {

      // The service is shut down when the caller closes the stream.
      return new FilterInputStream(s3.getObject(bucket, n).getDataInputStream) {
        override def close() = try super.close() finally s3.shutdown()
      }

    } catch {

      case se : S3ServiceException => {
        s3.shutdown()
        // Only a 404 becomes ResourceNotFoundException; other S3 errors propagate unchanged.
        if( se.getResponseCode == 404 )
          throw new ResourceNotFoundException(name)

        throw se
      }
    }
  }

  def getUrl( name:String): String = {
    if( name.startsWith("/") ) "http://" + bucketName + ".s3.amazonaws.com" + name
    else "http://" + bucketName + ".s3.amazonaws.com/" + name
  }
}
