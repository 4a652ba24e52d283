package com.symetia.ceibaii.entity

/**
 * 登录信息: the server (ip or domain, and port) and the user that log in.
 */
class LoginUserEntity(
    val serverIpAndDomain: String,
    val port: String,
    val userName: String,
    val password: String
)
