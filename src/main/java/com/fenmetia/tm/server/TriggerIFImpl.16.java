package com.fenmetia.tm.server;

import org.springframework.stereotype.Service;

/**
 * Trigger相關業務邏輯實作
 */
@Service
public class TriggerIFImpl implements TriggerIF {
}
