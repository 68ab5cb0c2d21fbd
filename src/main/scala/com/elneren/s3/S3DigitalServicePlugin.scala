/*
 * Stores digital files in an Amazon S3 bucket and hands out time-limited signed download links for
 * them. The credentials, bucket name and location are mutable fields set through the constructor
 * or the bean-style setters, and both getUrl and upload read them on each call. Each upload opens
 * its own S3 service connection and shuts it down afterwards.
 */
package com.elneren.s3

import java.io.InputStream

import org.jets3t.service.security._
import org.jets3t.service.impl.rest.httpclient.RestS3Service
import org.jets3t.service.model.{S3Bucket, S3Object}

import com.pj.bean.{Unit, Order}
import com.pj.plugin.{UploadObserver, PluginAdapter, DigitalServicePlugin}
import com.pj.util.Logger

class S3DigitalServicePlugin(var awsAccessKey:String, var awsSecretKey:String, 
                             var bucketName:String, var bucketLocation:String) 
  extends PluginAdapter("S3DigitalPlugin") with DigitalServicePlugin with Logger {
     
    /**
     * This constructor leaves the keys and bucket name null, so the setters must fill them before
     * getUrl or upload is called.
     */
    def this() {
      this(null, null, null, S3Bucket.LOCATION_US)
    }
    {
      // A null location passed to the primary constructor falls back to the US location.
      if(bucketLocation == null) {
        bucketLocation = S3Bucket.LOCATION_US;
      }
    }

    def setBucketLocation(x:String) = bucketLocation = x;
    def getBucketLocation(): String = bucketLocation;

    def setBucketName(x:String) = bucketName = x;
    def getBucketName(): String = bucketName;
     
    def setAwsSecretKey(x:String) = awsSecretKey = x;
    def getAwsSecretKey():String = awsSecretKey;

    def setAwsAccessKey(x:String) = awsAccessKey = x;
    def getAwsAccessKey():String = awsAccessKey;

    def getUrl(unit:Unit, order:Order, orderItemId:Int):String = {
      // The object key is the unit's "digital_file_name" attribute, matching the name given to
      // upload.
      val objectName = unit.attribute("digital_file_name").getValue;
        
        //For private objects a signed URL which will be valid for 24 hours
        val cal = new java.util.GregorianCalendar();
        cal.add(java.util.Calendar.HOUR, 24);
        org.jets3t.service.S3Service.createSignedGetUrl(bucketName, objectName, 
                                                        new AWSCredentials(awsAccessKey, awsSecretKey), cal.getTime());
    }

    def upload(name:String, data:InputStream, size:Long, observer:UploadObserver) {
        // A new service is built per call, and the finally block shuts it down even if the bucket
        // lookup or the put throws.
        val s3 = new RestS3Service(new AWSCredentials(awsAccessKey, awsSecretKey));
        try {
          // The location only takes effect when the bucket does not yet exist and is created here.
          val bucket = s3.getOrCreateBucket(bucketName, bucketLocation);
          val obj = new S3Object(name);
          obj.setDataInputStream(data);
          s3.putObject(bucket, obj);
        } finally s3.shutdown();
    }
}
