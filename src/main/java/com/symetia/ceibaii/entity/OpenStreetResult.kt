/*
 * Address lookup reply whose display name and error are both required constructor properties.
 */
package com.symetia.ceibaii.entity

class OpenStreetResult (var display_name:String,var error:String)
