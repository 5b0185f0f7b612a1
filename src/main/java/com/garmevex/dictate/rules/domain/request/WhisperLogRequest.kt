package com.garmevex.dictate.rules.domain.request
