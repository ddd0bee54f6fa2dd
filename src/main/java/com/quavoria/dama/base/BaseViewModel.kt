package com.quavoria.dama.base
