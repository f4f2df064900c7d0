package com.prisator.api.model;

import com.prisator.entity.InfoDto;

/**
 * DeviceInfo "Info" block; the keys (Date, Message) are those of InfoDto.
 */
public class Message extends InfoDto implements ModelAbstract {
}
