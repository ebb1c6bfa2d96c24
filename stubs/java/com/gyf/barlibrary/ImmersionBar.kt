// Stand-in for ImmersionBar 2.x's old package (not served by Maven Central): hands the name on to ImmersionBar 3.x.
package com.gyf.barlibrary

typealias ImmersionBar = com.gyf.immersionbar.ImmersionBar
