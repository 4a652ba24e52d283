package com.symetia.rmmapdemo.entity

/**
 * Placeholder: its members come with the map API.
 */
class RMGPSPoint
