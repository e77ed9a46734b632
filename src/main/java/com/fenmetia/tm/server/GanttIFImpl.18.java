package com.fenmetia.tm.server;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean so GanttIF dependencies resolve here.
 */
@Service
public class GanttIFImpl implements GanttIF {

}
