package com.renbera.nyeh.splash

/**
 * 应用配置
 */
object SerialConfig {
    /** 1 时各页面请求信息流广告 */
    var adFlag = 0

    /** 漫画服务器地址 */
    var baseUrl = "http://localhost:25600"
}
