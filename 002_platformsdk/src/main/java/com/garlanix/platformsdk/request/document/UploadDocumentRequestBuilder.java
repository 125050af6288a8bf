/*
 * Builds an unauthenticated-by-construction PUT that streams compressed bytes directly to a
 * caller-supplied upload URI and asks for server-side encryption through a header. Unlike the
 * other builders, it does not derive its address from configuration. The factory checks that the
 * URI is not blank and the data is not null before construction.
 */
package com.garlanix.platformsdk.request.document;

import com.garlanix.platformsdk.config.Constants;
import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.exception.InvalidRequestUriException;
import com.garlanix.platformsdk.request.BaseRequestBuilder;
import com.garlanix.platformsdk.request.HttpMethod;
import com.garlanix.platformsdk.request.RestRequest;
import com.garlanix.platformsdk.request.RestRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.entity.ContentType;

public class UploadDocumentRequestBuilder extends BaseRequestBuilder implements RestRequestBuilder {
  private final String uploadUri;
  private final byte[] compressedBinaryData;

  /**
   * This constructor, unlike the rest, does not set requiresAuthorization, so the base class value
   * applies.
   */
  UploadDocumentRequestBuilder(GarlanixPlatformConfig config, String uploadUri, byte[] compressedBinaryData) {
    super(config);
    this.uploadUri = uploadUri;
    this.compressedBinaryData = compressedBinaryData;
  }

  @Override
  protected RestRequest createRequest() throws InvalidRequestUriException {
    // The single-argument constructor takes the whole upload URI as the target, with no separate
    // resource path.
    RestRequest request = new RestRequest(createRequestHost(uploadUri));
    request.setHttpMethod(HttpMethod.PUT);

    // Ask the storage service to encrypt the uploaded object with AES256.
    request.addHeader(Constants.HttpHeaders.AMAZON_S3_SERVER_SIDE_ENCRYPTION_NAME, Constants.HttpHeaders.AMAZON_S3_SERVER_SIDE_ENCRYPTION_VALUE);

    // ByteArrayInputStream reads straight from the stored array without copying it, so changing
    // the array before the request is sent changes what gets uploaded.
    InputStream stream = new ByteArrayInputStream(compressedBinaryData);
    // The array length is declared as the content length, so an empty array sends a zero-length
    // body.
    request.addStreamPayloadContent(stream, compressedBinaryData.length, ContentType.APPLICATION_OCTET_STREAM);

    return request;
  }
}
