-- Tables of the gateway's DB access (PostgreSQL). Columns follow the field indexes of the DTOs.

-- forward queue (ForwardDto, V2QueueHandler): messages stored now and forwarded later
CREATE TABLE forward_queue (
  fq_id          varchar(64) PRIMARY KEY,   -- 0 pk
  transaction_id varchar(255),              -- 1 transactionID
  forward_type   varchar(64) NOT NULL,      -- 2 forwardType
  forward_group  varchar(255) NOT NULL,     -- 3 forwardGroup
  data_file      bytea,                     -- 4 dataFile (the serialized request)
  created        timestamp(3) NOT NULL      -- 5 created
);
CREATE INDEX forward_queue_group ON forward_queue (forward_group, created);

-- properties of a forward queue entry (ForwardDto.setProp)
CREATE TABLE forward_queue_prop (
  fq_id varchar(64) NOT NULL REFERENCES forward_queue ON DELETE CASCADE,
  name  varchar(255) NOT NULL,
  value text,
  PRIMARY KEY (fq_id, name)
);

-- DB cache (CacheDto, DBCacheProvider)
CREATE TABLE cache_entry (
  cache_key          varchar(512) PRIMARY KEY, -- 0 pk
  buffer             bytea NOT NULL,           -- 1 serialized value
  unmarshalling_type integer NOT NULL,         -- 2 deserializer type
  cache_group        varchar(255),             -- 3 group
  entry_date         timestamp(3) NOT NULL     -- 4 date
);

-- TRS contacts (TRSDto)
CREATE TABLE trs_contact (
  trs_id             varchar(64) PRIMARY KEY,  -- 0 pk
  provider_id        varchar(255) NOT NULL,    -- 1
  patient_id         varchar(512) NOT NULL,    -- 2
  contact_date       timestamp(3) NOT NULL,    -- 3
  contact_type       integer NOT NULL,         -- 4
  ident_method       integer NOT NULL,         -- 5
  state              integer NOT NULL,         -- 6
  delegator_provider varchar(255),             -- 7
  delegator_pk       varchar(64),              -- 8
  case_id            varchar(255),             -- 9
  forward_id         varchar(255),             -- 10
  forward_date       timestamp(3),             -- 11
  forward_state      integer                   -- 12
);
CREATE INDEX trs_contact_patient   ON trs_contact (patient_id, provider_id, contact_type, case_id);
CREATE INDEX trs_contact_prov_pat  ON trs_contact (provider_id, patient_id, state, forward_state);
CREATE INDEX trs_contact_delegator ON trs_contact (delegator_pk);
