// Stand-in for the shop platform's plug-in API: only what the plug-ins mix in.
package com.pj.util

trait Logger
