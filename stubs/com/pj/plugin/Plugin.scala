// Stand-in for the shop platform's plug-in API: only what the plug-ins call or implement.
package com.pj.plugin

import java.io.InputStream

import com.pj.bean.Order

abstract class PluginAdapter(name: String)

trait UploadObserver

trait DigitalServicePlugin {
  def getUrl(unit: com.pj.bean.Unit, order: Order, orderItemId: Int): String
  def upload(name: String, data: InputStream, size: Long, observer: UploadObserver): Unit
}

trait ResourceStore {
  def put(name: String, data: InputStream): Unit
  def delete(name: String): Unit
  def get(name: String): InputStream
  def getUrl(name: String): String
}

class ResourceNotFoundException(name: String) extends Exception(name)
