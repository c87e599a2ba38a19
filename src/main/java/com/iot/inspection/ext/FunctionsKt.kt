package com.iot.inspection.ext
