/*
 * Orders Node objects by comparing their type values with compareTo.
 */
package com.symetia.treeview.helper

import com.symetia.ceibaii.entity.Node

import java.util.Comparator

class TypeComparator : Comparator<Node> {
    override fun compare(o1: Node, o2: Node): Int {
        return o1.type.compareTo(o2.type)
    }
}
