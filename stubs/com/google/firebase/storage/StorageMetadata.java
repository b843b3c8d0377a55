// Stand-in for Firebase Storage's StorageMetadata as used by this app (sent with an upload but not
// kept; for running and testing without the service).
package com.google.firebase.storage;

public class StorageMetadata
{
    private final String contentType;

    private StorageMetadata(String contentType)
    {
        this.contentType = contentType;
    }

    public static class Builder
    {
        private String contentType;

        public Builder setContentType(String contentType)
        {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build()
        {
            return new StorageMetadata(contentType);
        }
    }
}
