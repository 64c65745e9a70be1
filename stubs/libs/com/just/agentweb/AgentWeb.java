/*
 * Stand-in for com.just.agentweb.AgentWeb (served by no registry here). The app only declares a
 * field of this type and never calls it, so the class is empty.
 */
package com.just.agentweb;

public class AgentWeb {
}
