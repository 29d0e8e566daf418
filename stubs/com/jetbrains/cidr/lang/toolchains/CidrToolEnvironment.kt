// Stand-in for the host IDE's API.
package com.jetbrains.cidr.lang.toolchains

interface CidrToolEnvironment
