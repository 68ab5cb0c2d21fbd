// Stand-in for the shop platform's plug-in API: only what the plug-ins call.
package com.pj.bean

class AttributeValue(value: String) {
  def getValue: String = value
}

class Unit(attributes: Map[String, String]) {
  def attribute(name: String): AttributeValue = new AttributeValue(attributes(name))
}

class Order
