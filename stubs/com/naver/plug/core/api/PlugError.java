// Stand-in for the community SDK (outside code, not served): the error value a failed load hands back.
package com.naver.plug.core.api;

public class PlugError {
}
