/*
 * Binds the built protobuf file descriptor of OtsInternalApi to the static descriptor and
 * accessor-table fields that its generated message classes read. Protobuf's descriptor builder
 * hands the finished file to assignDescriptors. The method stores that file first. It then walks
 * the top-level message types by zero-based position, 0 through 58, plus one type nested in
 * GetStreamRecordResponse. For each it writes the descriptor into a static field and pairs it with
 * a FieldAccessorTable that ties the descriptor to the message class and its Builder through
 * camel-case field names. All state lives in OtsInternalApi's static fields, so these positions
 * and name lists must stay in step with the schema.
 */
package com.mivano.openservices.tablestore.core.protocol;

// Fills in the message descriptors and field accessor tables of OtsInternalApi once its file descriptor is built.
final class OtsInternalApiDescriptorAssigner implements
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner {
    /**
     * Receives the fully built FileDescriptor for the schema. No count of message types is checked
     * here. If the file held fewer top-level messages than the highest position read below,
     * List.get would throw IndexOutOfBoundsException part way through, leaving some statics set
     * and the rest unset.
     */
    public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
        // Stored before any lookup. Every later step reaches the file through
        // OtsInternalApi.getDescriptor() rather than through root, so this static has to hold the
        // new file before the first getMessageTypes call below.
        OtsInternalApi.descriptor = root;
        // Position 0 is the first message declared at the top level of the schema. getMessageTypes
        // lists only top-level messages, in declaration order, so nested messages never take up a
        // position in this sequence.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Error_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(0);
        // Names are camel-case forms of the proto field names, in the message's field declaration
        // order. Reflection turns Code into methods such as getCode on Error and setCode on
        // Error.Builder, so a name with no matching generated accessor breaks reflective access to
        // that message.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Error_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Error_descriptor,
                new String[]{"Code", "Message", },
                OtsInternalApi.Error.class, OtsInternalApi.Error.Builder.class);
        // Position 1. A message inserted into the schema ahead of PrimaryKeySchema would shift
        // this position and every later one by one, so all the indices must be renumbered together
        // with the schema.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PrimaryKeySchema_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(1);
        // The table pairs names with fields by position, so it needs one name per field of the
        // descriptor. Here Name pairs with the first field, Type with the second and Option with
        // the third.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PrimaryKeySchema_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PrimaryKeySchema_descriptor,
                new String[]{"Name", "Type", "Option", },
                OtsInternalApi.PrimaryKeySchema.class, OtsInternalApi.PrimaryKeySchema.Builder.class);
        // The descriptor goes into its static field first because the accessor table built on the
        // next statement reads it back from that field rather than from a local variable. The same
        // order holds for every pair below.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PartitionRange_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(2);
        // Begin and End become reflective lookups on PartitionRange and PartitionRange.Builder.
        // For example, End resolves to getEnd on the message and setEnd on the builder.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PartitionRange_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PartitionRange_descriptor,
                new String[]{"Begin", "End", },
                OtsInternalApi.PartitionRange.class, OtsInternalApi.PartitionRange.Builder.class);
        // Position 3. Every descriptor fetched in this method comes from the single file stored at
        // the top, so all the tables built here share one FileDescriptor instance.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableOptions_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(3);
        // Five option fields give five name-to-field pairs. DeviationCellVersionInSec is the form
        // to which reflection adds prefixes such as get, set, has or clear, depending on the
        // field's kind and the file's syntax.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableOptions_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableOptions_descriptor,
                new String[]{"TimeToLive", "MaxVersions", "BloomFilterType", "BlockSize", "DeviationCellVersionInSec", },
                OtsInternalApi.TableOptions.class, OtsInternalApi.TableOptions.Builder.class);
        // Position 4 of the top-level sequence, directly after TableOptions.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableMeta_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(4);
        // PrimaryKey is listed second to match the field order. Swapping the two names would bind
        // the first field of TableMeta to the PrimaryKey accessors and the second to the TableName
        // accessors.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableMeta_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableMeta_descriptor,
                new String[]{"TableName", "PrimaryKey", },
                OtsInternalApi.TableMeta.class, OtsInternalApi.TableMeta.Builder.class);
        // Position 5.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Condition_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(5);
        // RowExistence and ColumnCondition are resolved only against Condition and
        // Condition.Builder. The same name in another table would refer to that other message's
        // own accessors.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Condition_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Condition_descriptor,
                new String[]{"RowExistence", "ColumnCondition", },
                OtsInternalApi.Condition.class, OtsInternalApi.Condition.Builder.class);
        // Position 6.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CapacityUnit_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(6);
        // Read and Write give two pairs. A message with two fields needs exactly this many names,
        // or the positional pairing fails while the table is filled.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CapacityUnit_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CapacityUnit_descriptor,
                new String[]{"Read", "Write", },
                OtsInternalApi.CapacityUnit.class, OtsInternalApi.CapacityUnit.Builder.class);
        // Position 7.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughputDetails_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(7);
        // Three names, so the message's field list must hold three entries in this order:
        // CapacityUnit, then LastIncreaseTime, then LastDecreaseTime.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughputDetails_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughputDetails_descriptor,
                new String[]{"CapacityUnit", "LastIncreaseTime", "LastDecreaseTime", },
                OtsInternalApi.ReservedThroughputDetails.class, OtsInternalApi.ReservedThroughputDetails.Builder.class);
        // Position 8, the message just after ReservedThroughputDetails in the schema.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughput_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(8);
        // CapacityUnit here is a field name, not a type name. The same string appears in
        // ReservedThroughputDetails and ConsumedCapacity, and each table resolves it against its
        // own message class.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughput_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReservedThroughput_descriptor,
                new String[]{"CapacityUnit", },
                OtsInternalApi.ReservedThroughput.class, OtsInternalApi.ReservedThroughput.Builder.class);
        // Position 9.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ConsumedCapacity_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(9);
        // A single-field table. The array still ends with a trailing comma, which Java permits in
        // array initializers and which adds no element.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ConsumedCapacity_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ConsumedCapacity_descriptor,
                new String[]{"CapacityUnit", },
                OtsInternalApi.ConsumedCapacity.class, OtsInternalApi.ConsumedCapacity.Builder.class);
        // Position 10.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamSpecification_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(10);
        // EnableStream comes before ExpirationTime, matching the two fields of StreamSpecification
        // in declaration order.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamSpecification_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamSpecification_descriptor,
                new String[]{"EnableStream", "ExpirationTime", },
                OtsInternalApi.StreamSpecification.class, OtsInternalApi.StreamSpecification.Builder.class);
        // Position 11.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamDetails_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(11);
        // Four names for the four fields of StreamDetails. EnableStream and ExpirationTime recur
        // from StreamSpecification but bind to StreamDetails accessors here.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamDetails_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamDetails_descriptor,
                new String[]{"EnableStream", "StreamId", "ExpirationTime", "LastEnableTime", },
                OtsInternalApi.StreamDetails.class, OtsInternalApi.StreamDetails.Builder.class);
        // Position 12, the first of the request and response pairs that follow the shared
        // building-block messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(12);
        // Five names. TableMeta, ReservedThroughput, TableOptions, Partitions and StreamSpec pair
        // positionally with CreateTableRequest's five fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableRequest_descriptor,
                new String[]{"TableMeta", "ReservedThroughput", "TableOptions", "Partitions", "StreamSpec", },
                OtsInternalApi.CreateTableRequest.class, OtsInternalApi.CreateTableRequest.Builder.class);
        // Position 13.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(13);
        // An empty name array suits a message with no fields. The table is still built so that
        // reflective calls on CreateTableResponse, such as getAllFields, have a table to consult;
        // they yield an empty result.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_CreateTableResponse_descriptor,
                new String[]{},
                OtsInternalApi.CreateTableResponse.class, OtsInternalApi.CreateTableResponse.Builder.class);
        // Position 14.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(14);
        // Four names for UpdateTableRequest. Unlike CreateTableRequest it lists TableName where
        // the create request lists TableMeta, and it has no Partitions.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableRequest_descriptor,
                new String[]{"TableName", "ReservedThroughput", "TableOptions", "StreamSpec", },
                OtsInternalApi.UpdateTableRequest.class, OtsInternalApi.UpdateTableRequest.Builder.class);
        // Position 15.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(15);
        // Three names, all bound to UpdateTableResponse accessors. The order must follow the
        // response's own field declarations.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateTableResponse_descriptor,
                new String[]{"ReservedThroughputDetails", "TableOptions", "StreamDetails", },
                OtsInternalApi.UpdateTableResponse.class, OtsInternalApi.UpdateTableResponse.Builder.class);
        // Position 16.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(16);
        // One name, TableName, resolved against DescribeTableRequest and its Builder.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableRequest_descriptor,
                new String[]{"TableName", },
                OtsInternalApi.DescribeTableRequest.class, OtsInternalApi.DescribeTableRequest.Builder.class);
        // Position 17.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(17);
        // Six names, so DescribeTableResponse must declare exactly six fields. ShardSplits pairs
        // with the sixth field and TableStatus with the fourth.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeTableResponse_descriptor,
                new String[]{"TableMeta", "ReservedThroughputDetails", "TableOptions", "TableStatus", "StreamDetails", "ShardSplits", },
                OtsInternalApi.DescribeTableResponse.class, OtsInternalApi.DescribeTableResponse.Builder.class);
        // Position 18.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(18);
        // Another field-less message. The empty array makes the table cover zero fields, and
        // reflective field access on ListTableRequest finds nothing to read or set.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableRequest_descriptor,
                new String[]{},
                OtsInternalApi.ListTableRequest.class, OtsInternalApi.ListTableRequest.Builder.class);
        // Position 19.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(19);
        // TableNames is the only name. Its accessor methods are looked up on ListTableResponse and
        // ListTableResponse.Builder by this camel-case stem.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListTableResponse_descriptor,
                new String[]{"TableNames", },
                OtsInternalApi.ListTableResponse.class, OtsInternalApi.ListTableResponse.Builder.class);
        // Position 20.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(20);
        // A single TableName pair, like DescribeTableRequest but bound to DeleteTableRequest
        // classes.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableRequest_descriptor,
                new String[]{"TableName", },
                OtsInternalApi.DeleteTableRequest.class, OtsInternalApi.DeleteTableRequest.Builder.class);
        // Position 21.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(21);
        // Empty again. Only the descriptor and the class pair matter here.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteTableResponse_descriptor,
                new String[]{},
                OtsInternalApi.DeleteTableResponse.class, OtsInternalApi.DeleteTableResponse.Builder.class);
        // Position 22.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(22);
        // One TableName pair, resolved against LoadTableRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableRequest_descriptor,
                new String[]{"TableName", },
                OtsInternalApi.LoadTableRequest.class, OtsInternalApi.LoadTableRequest.Builder.class);
        // Position 23.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(23);
        // Field-less response. Its table covers no fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_LoadTableResponse_descriptor,
                new String[]{},
                OtsInternalApi.LoadTableResponse.class, OtsInternalApi.LoadTableResponse.Builder.class);
        // Position 24.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(24);
        // One TableName pair, resolved against UnloadTableRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableRequest_descriptor,
                new String[]{"TableName", },
                OtsInternalApi.UnloadTableRequest.class, OtsInternalApi.UnloadTableRequest.Builder.class);
        // Position 25, the last of the table-level request and response messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(25);
        // Field-less response, handled like the other empty tables.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UnloadTableResponse_descriptor,
                new String[]{},
                OtsInternalApi.UnloadTableResponse.class, OtsInternalApi.UnloadTableResponse.Builder.class);
        // Position 26.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TimeRange_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(26);
        // StartTime, EndTime and SpecificTime pair with TimeRange's three fields in that order.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TimeRange_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TimeRange_descriptor,
                new String[]{"StartTime", "EndTime", "SpecificTime", },
                OtsInternalApi.TimeRange.class, OtsInternalApi.TimeRange.Builder.class);
        // Position 27.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReturnContent_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(27);
        // ReturnType is the sole field name for ReturnContent.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReturnContent_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ReturnContent_descriptor,
                new String[]{"ReturnType", },
                OtsInternalApi.ReturnContent.class, OtsInternalApi.ReturnContent.Builder.class);
        // Position 28, the start of the single-row read and write messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(28);
        // Ten names, so GetRowRequest must declare ten fields. Token is tenth here. The same names
        // appear in a different order for the batch variant below, because each list follows its
        // own message's declarations.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowRequest_descriptor,
                new String[]{"TableName", "PrimaryKey", "ColumnsToGet", "TimeRange", "MaxVersions", "CacheBlocks", "Filter", "StartColumn", "EndColumn", "Token", },
                OtsInternalApi.GetRowRequest.class, OtsInternalApi.GetRowRequest.Builder.class);
        // Position 29.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(29);
        // Consumed, Row and NextToken bind to GetRowResponse accessors. NextToken pairs with the
        // third field.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRowResponse_descriptor,
                new String[]{"Consumed", "Row", "NextToken", },
                OtsInternalApi.GetRowResponse.class, OtsInternalApi.GetRowResponse.Builder.class);
        // Position 30.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(30);
        // Four names. RowChange sits second, where PutRowRequest lists Row.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowRequest_descriptor,
                new String[]{"TableName", "RowChange", "Condition", "ReturnContent", },
                OtsInternalApi.UpdateRowRequest.class, OtsInternalApi.UpdateRowRequest.Builder.class);
        // Position 31.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(31);
        // Consumed and Row. The same two names recur in the PutRowResponse and DeleteRowResponse
        // tables, each bound to its own class.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_UpdateRowResponse_descriptor,
                new String[]{"Consumed", "Row", },
                OtsInternalApi.UpdateRowResponse.class, OtsInternalApi.UpdateRowResponse.Builder.class);
        // Position 32.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(32);
        // TableName, Row, Condition and ReturnContent pair positionally with PutRowRequest's four
        // fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowRequest_descriptor,
                new String[]{"TableName", "Row", "Condition", "ReturnContent", },
                OtsInternalApi.PutRowRequest.class, OtsInternalApi.PutRowRequest.Builder.class);
        // Position 33.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(33);
        // Same two names as UpdateRowResponse, resolved against PutRowResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_PutRowResponse_descriptor,
                new String[]{"Consumed", "Row", },
                OtsInternalApi.PutRowResponse.class, OtsInternalApi.PutRowResponse.Builder.class);
        // Position 34.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(34);
        // PrimaryKey in second place identifies the row in DeleteRowRequest, where PutRowRequest
        // lists Row in that place.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowRequest_descriptor,
                new String[]{"TableName", "PrimaryKey", "Condition", "ReturnContent", },
                OtsInternalApi.DeleteRowRequest.class, OtsInternalApi.DeleteRowRequest.Builder.class);
        // Position 35.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(35);
        // Two pairs on DeleteRowResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DeleteRowResponse_descriptor,
                new String[]{"Consumed", "Row", },
                OtsInternalApi.DeleteRowResponse.class, OtsInternalApi.DeleteRowResponse.Builder.class);
        // Position 36, the first of the batch read messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(36);
        // The same ten names as GetRowRequest, but Token is third here rather than tenth. Each
        // array must follow its own message's field order, and copying the GetRowRequest list
        // unchanged would misbind seven of the ten fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowRequest_descriptor,
                new String[]{"TableName", "PrimaryKey", "Token", "ColumnsToGet", "TimeRange", "MaxVersions", "CacheBlocks", "Filter", "StartColumn", "EndColumn", },
                OtsInternalApi.TableInBatchGetRowRequest.class, OtsInternalApi.TableInBatchGetRowRequest.Builder.class);
        // Position 37.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(37);
        // Tables is the only name. Its accessors are looked up on BatchGetRowRequest and its
        // Builder.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowRequest_descriptor,
                new String[]{"Tables", },
                OtsInternalApi.BatchGetRowRequest.class, OtsInternalApi.BatchGetRowRequest.Builder.class);
        // Position 38.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchGetRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(38);
        // Five names, with IsOk first and NextToken fifth. Error here is a field name resolved on
        // RowInBatchGetRowResponse, separate from the Error message at position 0.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchGetRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchGetRowResponse_descriptor,
                new String[]{"IsOk", "Error", "Consumed", "Row", "NextToken", },
                OtsInternalApi.RowInBatchGetRowResponse.class, OtsInternalApi.RowInBatchGetRowResponse.Builder.class);
        // Position 39.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(39);
        // TableName and Rows pair with TableInBatchGetRowResponse's two fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchGetRowResponse_descriptor,
                new String[]{"TableName", "Rows", },
                OtsInternalApi.TableInBatchGetRowResponse.class, OtsInternalApi.TableInBatchGetRowResponse.Builder.class);
        // Position 40, closing the batch read group.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(40);
        // Tables again, now bound to BatchGetRowResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchGetRowResponse_descriptor,
                new String[]{"Tables", },
                OtsInternalApi.BatchGetRowResponse.class, OtsInternalApi.BatchGetRowResponse.Builder.class);
        // Position 41, the first of the batch write messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(41);
        // Type comes first, ahead of RowChange, Condition and ReturnContent, matching
        // RowInBatchWriteRowRequest's declarations.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowRequest_descriptor,
                new String[]{"Type", "RowChange", "Condition", "ReturnContent", },
                OtsInternalApi.RowInBatchWriteRowRequest.class, OtsInternalApi.RowInBatchWriteRowRequest.Builder.class);
        // Position 42.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(42);
        // TableName and Rows, resolved against TableInBatchWriteRowRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowRequest_descriptor,
                new String[]{"TableName", "Rows", },
                OtsInternalApi.TableInBatchWriteRowRequest.class, OtsInternalApi.TableInBatchWriteRowRequest.Builder.class);
        // Position 43.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(43);
        // Tables bound to BatchWriteRowRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowRequest_descriptor,
                new String[]{"Tables", },
                OtsInternalApi.BatchWriteRowRequest.class, OtsInternalApi.BatchWriteRowRequest.Builder.class);
        // Position 44.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(44);
        // Four names, one fewer than the batch read row response. There is no NextToken, so the
        // row message here has four fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_RowInBatchWriteRowResponse_descriptor,
                new String[]{"IsOk", "Error", "Consumed", "Row", },
                OtsInternalApi.RowInBatchWriteRowResponse.class, OtsInternalApi.RowInBatchWriteRowResponse.Builder.class);
        // Position 45.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(45);
        // Two pairs on TableInBatchWriteRowResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_TableInBatchWriteRowResponse_descriptor,
                new String[]{"TableName", "Rows", },
                OtsInternalApi.TableInBatchWriteRowResponse.class, OtsInternalApi.TableInBatchWriteRowResponse.Builder.class);
        // Position 46, closing the batch write group.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(46);
        // Tables bound to BatchWriteRowResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_BatchWriteRowResponse_descriptor,
                new String[]{"Tables", },
                OtsInternalApi.BatchWriteRowResponse.class, OtsInternalApi.BatchWriteRowResponse.Builder.class);
        // Position 47.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(47);
        // Thirteen names, the longest list in this method, so GetRangeRequest must declare
        // thirteen fields. InclusiveStartPrimaryKey is seventh and ExclusiveEndPrimaryKey is
        // eighth.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeRequest_descriptor,
                new String[]{"TableName", "Direction", "ColumnsToGet", "TimeRange", "MaxVersions", "Limit", "InclusiveStartPrimaryKey", "ExclusiveEndPrimaryKey", "CacheBlocks", "Filter", "StartColumn", "EndColumn", "Token", },
                OtsInternalApi.GetRangeRequest.class, OtsInternalApi.GetRangeRequest.Builder.class);
        // Position 48.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(48);
        // Four names. NextStartPrimaryKey is third and NextToken is fourth.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetRangeResponse_descriptor,
                new String[]{"Consumed", "Rows", "NextStartPrimaryKey", "NextToken", },
                OtsInternalApi.GetRangeResponse.class, OtsInternalApi.GetRangeResponse.Builder.class);
        // Position 49, the first of the stream messages.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(49);
        // One TableName pair, resolved against ListStreamRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamRequest_descriptor,
                new String[]{"TableName", },
                OtsInternalApi.ListStreamRequest.class, OtsInternalApi.ListStreamRequest.Builder.class);
        // Position 50.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Stream_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(50);
        // StreamId, TableName and CreationTime pair with Stream's three fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Stream_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_Stream_descriptor,
                new String[]{"StreamId", "TableName", "CreationTime", },
                OtsInternalApi.Stream.class, OtsInternalApi.Stream.Builder.class);
        // Position 51.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(51);
        // Streams is the only name, bound to ListStreamResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_ListStreamResponse_descriptor,
                new String[]{"Streams", },
                OtsInternalApi.ListStreamResponse.class, OtsInternalApi.ListStreamResponse.Builder.class);
        // Position 52.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamShard_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(52);
        // ShardId, ParentId and ParentSiblingId, in that order, for StreamShard.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamShard_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_StreamShard_descriptor,
                new String[]{"ShardId", "ParentId", "ParentSiblingId", },
                OtsInternalApi.StreamShard.class, OtsInternalApi.StreamShard.Builder.class);
        // Position 53.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(53);
        // Three names. ShardLimit pairs with the third field of DescribeStreamRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamRequest_descriptor,
                new String[]{"StreamId", "InclusiveStartShardId", "ShardLimit", },
                OtsInternalApi.DescribeStreamRequest.class, OtsInternalApi.DescribeStreamRequest.Builder.class);
        // Position 54.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(54);
        // Seven names, so DescribeStreamResponse must declare seven fields. Shards is sixth and
        // NextShardId is seventh.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_DescribeStreamResponse_descriptor,
                new String[]{"StreamId", "ExpirationTime", "TableName", "CreationTime", "StreamStatus", "Shards", "NextShardId", },
                OtsInternalApi.DescribeStreamResponse.class, OtsInternalApi.DescribeStreamResponse.Builder.class);
        // Position 55.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(55);
        // StreamId and ShardId pair with GetShardIteratorRequest's two fields.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorRequest_descriptor,
                new String[]{"StreamId", "ShardId", },
                OtsInternalApi.GetShardIteratorRequest.class, OtsInternalApi.GetShardIteratorRequest.Builder.class);
        // Position 56.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(56);
        // ShardIterator is the only name for GetShardIteratorResponse.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetShardIteratorResponse_descriptor,
                new String[]{"ShardIterator", },
                OtsInternalApi.GetShardIteratorResponse.class, OtsInternalApi.GetShardIteratorResponse.Builder.class);
        // Position 57.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordRequest_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(57);
        // ShardIterator and Limit, resolved against GetStreamRecordRequest.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordRequest_descriptor,
                new String[]{"ShardIterator", "Limit", },
                OtsInternalApi.GetStreamRecordRequest.class, OtsInternalApi.GetStreamRecordRequest.Builder.class);
        // Position 58, the last top-level message fetched, so the schema needs at least 59
        // top-level messages for this method to finish.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_descriptor =
                OtsInternalApi.getDescriptor().getMessageTypes().get(58);
        // StreamRecords and NextShardIterator bind to GetStreamRecordResponse. The nested
        // StreamRecord type gets its own table below rather than sharing this one.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_descriptor,
                new String[]{"StreamRecords", "NextShardIterator", },
                OtsInternalApi.GetStreamRecordResponse.class, OtsInternalApi.GetStreamRecordResponse.Builder.class);
        // Nested types sit outside getMessageTypes, so this descriptor comes from the parent's
        // getNestedTypes at position 0. It reads the parent descriptor field set just above, so it
        // must stay after that assignment or it would dereference a field not yet filled.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_StreamRecord_descriptor =
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_descriptor
                        .getNestedTypes().get(0);
        // ActionType and Record pair with StreamRecord's two fields. The class pair is the nested
        // GetStreamRecordResponse.StreamRecord and its Builder, not the outer response classes.
        OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_StreamRecord_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                OtsInternalApi.internal_static_com_mivano_openservices_tablestore_core_protocol_GetStreamRecordResponse_StreamRecord_descriptor,
                new String[]{"ActionType", "Record", },
                OtsInternalApi.GetStreamRecordResponse.StreamRecord.class, OtsInternalApi.GetStreamRecordResponse.StreamRecord.Builder.class);
        // Returning null tells protobuf that no extension registry is needed, so the built file
        // descriptor is used as is, without being parsed again for extensions.
        return null;
    }
}
