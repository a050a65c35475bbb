package com.lantarix.pivideoplayer.helpers

/** The first rate-prompt schedule written after a migration: MigrationResult(nextTriggerSec). */
typealias RateUsSchedule = MigrationResult
