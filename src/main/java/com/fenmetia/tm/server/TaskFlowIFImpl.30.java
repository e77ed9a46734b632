package com.fenmetia.tm.server;

import org.springframework.stereotype.Service;

/**
 * The Class TaskFlowIFImpl.
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {

}
