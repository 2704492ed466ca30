package com.cyvotec.naonpasslib.fido

var _globalLog: Boolean = false
var _globalAppCode = "GWMOBL"
